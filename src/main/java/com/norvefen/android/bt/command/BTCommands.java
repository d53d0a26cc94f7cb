package com.norvefen.android.bt.command;

import android.os.Handler;

import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.BTInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every device task. A task is a list of BTCommand writes plus a parser for the reply.
 * Whoever runs it writes the commands in order (reading the list at send time, because some
 * tasks rewrite a later command while the reply to an earlier one arrives), waits each command's
 * delay, feeds every received byte to getData(byte, characteristic uuid), and calls
 * handleTimeout() once getTimeout() ms have passed without isDataTransferingCompleted().
 * Results go to the handler set by setCallBackHandler as Messages whose Bundle holds "BTInfo" and
 * usually "Data".
 */
public abstract class BTCommands {

    /**
     * The link a task can write to directly while its reply is coming in (extra commands,
     * acknowledgements). STATE_CONNECTED is the state getState() reports while the link is up.
     */
    public interface BTChat {
        int STATE_CONNECTED = 3;

        int getState();

        void write(byte[] data) throws NoBTWriterException;
    }

    protected boolean bFinished = false;
    protected Handler mCallBackHandler = null;
    protected BTInfo aBTInfo = null;
    protected List<BTCommand> aCommandList = new ArrayList<BTCommand>();
    protected BTChat aBTChat = null;
    private int iTimeout = 0;

    public BTCommands() {
    }

    public void addCommand(BTCommand command) {
        aCommandList.add(command);
    }

    public List<BTCommand> getCommandList() {
        return aCommandList;
    }

    /**
     * @param timeout milliseconds the whole task may take, counted from its first write
     */
    public void setTimeout(int timeout) {
        iTimeout = timeout;
    }

    public int getTimeout() {
        return iTimeout;
    }

    /**
     * Set by the runner before the first command is written.
     */
    public void setBTChat(BTChat chat) {
        aBTChat = chat;
    }

    public BTChat getBTChat() {
        return aBTChat;
    }

    /**
     * Called by the runner when something goes wrong while the task is active; the argument is
     * whatever the runner hands over. Tasks that care override it.
     */
    public void handleException(Object object) {
    }

    public abstract void setCallBackHandler(Handler handler);

    /**
     * One received byte (0..255) and the uuid of the characteristic it came from, or null.
     */
    public abstract void getData(int data, Object uuid);

    public abstract boolean isDataTransferingCompleted();

    public abstract void setBTInfo(BTInfo info);

    public abstract BTInfo getBTInfo();

    public abstract void handleTimeout();

    public abstract void sendExtraCommands(Object command);
}
