/*
 * Keeps rules in registration order. route finds the first rule whose matches accepts the data,
 * runs its handle step, and returns its parse result, or null when no rule matches. Exceptions
 * from a rule are not caught here and reach the caller.
 */
package com.netease.mkey.router;

import com.netease.mkey.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转规则注册表
 * 步骤一：查找匹配的规则
 * 步骤二：由该规则处理数据并解析出RouterParams
 * @param <T> 传入查找规则的数据类型
 */
public class RouteRegistry<T> {
    private final List<RouteRule<T>> rules;

    public RouteRegistry() {
        rules = new ArrayList<>();
    }

    private RouteRule<T> findRule(final T data) {
        return CollectionUtils.find(rules, new CollectionUtils.Predicate<RouteRule<T>>() {
            @Override
            public boolean test(RouteRule<T> rule) {
                return rule.matches(data);
            }
        });
    }

    /**
     * The first rule added wins when several would match.
     */
    public void addRule(RouteRule<T> rule) {
        rules.add(rule);
    }

    public RouterParams route(T data) {
        RouteRule<T> rule = findRule(data);
        if (rule != null) {
            rule.handle(data);
            return rule.parse(data);
        }
        return null;
    }
}
