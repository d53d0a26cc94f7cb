package com.norvefen.android.bt.command;

/**
 * One write to the device: the bytes, and how long to wait after writing them before the next
 * command of the same BTCommands goes out.
 */
public class BTCommand {

    private byte[] commandString;
    private int delayTime = 0;

    public BTCommand() {
    }

    public byte[] getCommandString() {
        return commandString;
    }

    public void setCommandString(byte[] commandString) {
        this.commandString = commandString;
    }

    public int getDelayTime() {
        return delayTime;
    }

    /**
     * @param delayTime milliseconds to wait after this command is written
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
