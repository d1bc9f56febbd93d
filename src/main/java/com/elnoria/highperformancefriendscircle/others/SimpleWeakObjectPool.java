/*
 * Fixed-capacity, last-in-first-out stack of weak references for reusing objects. put pushes a
 * weak reference until the array is full, get pops the most recent one, and clearPool empties
 * every slot; get and put are synchronized on the pool. Because entries are weak, the garbage
 * collector may reclaim a pooled object, and get then returns null while still using up that slot.
 */
package com.elnoria.highperformancefriendscircle.others;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

public final class SimpleWeakObjectPool<T> {

    private WeakReference<T>[] objsPool;

    /**
     * Index of the top filled slot; -1 means the pool is empty.
     */
    private int curPointer = -1;

    private int size;


    public SimpleWeakObjectPool() {
        this(5);
    }


    @SuppressWarnings("unchecked")
    public SimpleWeakObjectPool(int size) {
        this.size = size;
        objsPool = (WeakReference<T>[]) Array.newInstance(WeakReference.class, size);
    }


    public synchronized T get() {
        if (curPointer == -1 || curPointer > objsPool.length) {
            //没有任何缓存
            return null;
        } else {
            T obj = objsPool[curPointer].get();
            //清空最后一个缓存
            objsPool[curPointer] = null;
            curPointer--;
            return obj;
        }
    }

    public synchronized boolean put(T obj) {
        // With capacity 2, put(a) sets curPointer to 0 and put(b) sets it to 1. A third put(c)
        // returns false, because 1 is not below 1.
        if (curPointer == -1 || curPointer < objsPool.length - 1) {
            //当前还可以添加弱引用
            WeakReference<T> objWeakReference = new WeakReference<>(obj);
            objsPool[++curPointer] = objWeakReference;
            return true;
        } else {
            return false;
        }
    }


    public void clearPool() {
        for (int i = 0; i < objsPool.length; i++) {
            if (objsPool[i] != null) {
                objsPool[i].clear();
            }
            objsPool[i] = null;
        }
        curPointer = -1;
    }


    /**
     * Reports the capacity, not the number of stored entries.
     */
    public int size() {
        return objsPool == null ? 0 : objsPool.length;
    }
}
