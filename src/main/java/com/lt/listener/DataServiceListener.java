package com.lt.listener;

import android.os.Message;

/**
 * Receives the replies of background requests as messages.
 */
public interface DataServiceListener {
    void sendMessage(Message message);
}
