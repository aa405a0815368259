// Stand-in for the payment SDK's log batching library (com.netease.epay.logs.pacman), which no registry
// serves: messages are kept per action and handed to the action when a batch is full.
package com.netease.epay.logs.pacman;

import java.util.LinkedList;

public abstract class PacManAction {
    public abstract boolean execute(LinkedList<String> messages);

    public abstract int actionMode();
}
