/*
 * Singleton built on the first getInstance call and kept in a static field. The lazy null check is
 * not synchronized, so the first call belongs on a single thread.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.content.Context;

/**
 * SDK组件工厂
 */
public class ComponentFactory {

    private static ComponentFactory instance;

    private ComponentFactory() {
    }

    public static ComponentFactory getInstance() {
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    public void init(Context context) {
    }
}
