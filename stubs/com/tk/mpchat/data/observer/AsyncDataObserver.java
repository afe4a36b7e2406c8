package com.tk.mpchat.data.observer;

/**
 * Stand-in for the container SDK's observer of asynchronous data.
 */
public class AsyncDataObserver {
    public enum STATUS {
        GETTING, FINISH
    }

    public interface Observer {
        void dataChanged(Object data, STATUS status);
    }
}
