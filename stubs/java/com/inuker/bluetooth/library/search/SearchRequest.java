// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

/**
 * What a search does: a list of LE scan tasks run one after the other, each as "times" passes of
 * "duration" ms.
 */
public class SearchRequest {

    private final List<Task> tasks;

    private SearchRequest(List<Task> tasks) {
        this.tasks = tasks;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public static class Task {
        public final int duration;
        public final int times;

        Task(int duration, int times) {
            this.duration = duration;
            this.times = times;
        }
    }

    public static class Builder {
        private final List<Task> tasks = new ArrayList<Task>();

        /**
         * @param duration milliseconds of one scan pass
         * @param times    number of passes
         */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            tasks.add(new Task(duration, times));
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(tasks);
        }
    }
}
