/*
 * Keeps a process-wide stack of navigation fragments behind a lazily created singleton, and
 * callers push, pop and peek its top.
 */
package com.galrevan.vlink.navi.utils;

import com.galrevan.vlink.BaseFragment;

import java.util.Stack;

/**
 * @Description 维护导航页栈管理工具
 */
public class NaviFragmentManager {

    private static NaviFragmentManager naviFragmentManager;

    private NaviFragmentManager(){}

    public static NaviFragmentManager getInstance() {

        if (naviFragmentManager == null) {
            synchronized (NaviFragmentManager.class) {
                if (naviFragmentManager == null) {
                    naviFragmentManager = new NaviFragmentManager();
                }
            }
        }
        return naviFragmentManager;
    }

    /**
     * Static, so every caller shares this one stack.
     */
    private static Stack<BaseFragment> subFragStack = new Stack<>();

    public void addFrament(BaseFragment frament) {
        subFragStack.add(frament);
    }

    /**
     * Stack.pop and peek throw EmptyStackException when the stack is empty.
     */
    public void popFragment() {
        subFragStack.pop();
    }

    public void popAll() {
        // Pops size minus one entries, so the bottom fragment stays; e.g. four entries leave one,
        // and an empty stack is left untouched.
        int longth = subFragStack.size();
        for (int i = 0; i < longth - 1; i++) {
            subFragStack.pop();
        }
    }

    public BaseFragment getTopFragment() {
        return subFragStack.peek();
    }
}
