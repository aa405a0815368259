// Stand-in for the payment SDK's runtime environment checker (com.netease.epay.brick.seclib), which no
// registry serves: it reports the risks it can see from Java, the stack frames of the given throwable
// that name one of the keywords (a hooking framework in the call stack).
package com.netease.epay.brick.seclib;

import java.util.ArrayList;
import java.util.List;

public class Reh {
    private static final Reh INSTANCE = new Reh();

    public static Reh c() {
        return INSTANCE;
    }

    public List<b> b(Throwable throwable, String[] keywords) {
        List<b> risks = new ArrayList<>();
        if (throwable == null || keywords == null) {
            return risks;
        }
        for (StackTraceElement element : throwable.getStackTrace()) {
            for (String keyword : keywords) {
                if (keyword != null && !keyword.isEmpty() && element.getClassName().contains(keyword)) {
                    risks.add(new b(keyword, element.toString()));
                }
            }
        }
        return risks;
    }
}
