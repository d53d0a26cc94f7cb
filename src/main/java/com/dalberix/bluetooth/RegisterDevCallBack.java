/*
 * Receives the MACs that failed the registration check.
 */
package com.dalberix.bluetooth;

import java.util.List;

public interface RegisterDevCallBack {
    void result(List<String> fail);
}
