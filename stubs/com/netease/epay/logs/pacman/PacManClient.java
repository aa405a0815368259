// Stand-in for the payment SDK's log batching library (com.netease.epay.logs.pacman), which no registry
// serves: messages are kept per action and handed to the action when a batch is full.
package com.netease.epay.logs.pacman;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PacManClient {
    private static final PacManClient INSTANCE = new PacManClient();
    private static final Map<String, PacManAction> actions = new HashMap<>();
    private static StringCache config;
    private final Map<String, LinkedList<String>> messages = new HashMap<>();

    public interface Task {
        void run();
    }

    public static PacManClient getInstance() {
        return INSTANCE;
    }

    public static void post(Task task) {
        task.run();
    }

    public static void init(Context context, StringCache cache) {
        config = cache;
    }

    public static synchronized void registerAction(String key, PacManAction action) {
        actions.put(key, action);
    }

    public synchronized void add(String key, String message) {
        LinkedList<String> list = messages.get(key);
        if (list == null) {
            list = new LinkedList<>();
            messages.put(key, list);
        }
        list.add(message);
        PacManAction action = actions.get(key);
        if (action != null && config != null && list.size() >= config.batchSize()) {
            if (action.execute(new LinkedList<>(list))) {
                list.clear();
            }
        }
    }

    public synchronized void remove(String[] keys) {
        for (String key : keys) {
            messages.remove(key);
        }
    }
}
