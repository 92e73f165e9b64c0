/*
 * A fixed-capacity ring buffer whose methods, except capacity, all synchronize on the queue.
 * enqueue writes at tail and dequeue reads at head, each index wrapping modulo the array length,
 * while size counts the stored elements. A full queue rejects new elements rather than
 * overwriting, and an empty one returns null.
 */
package com.yd.PlayerSdk.util;

public class AudioCircularQueue<T> {
    private T[] data;
    private int head = 0;//队列头
    private int tail = 0;//队列尾
    private int size = 0;//队列当前大小
    private int capacity = 0;//队列总容量

    public AudioCircularQueue(int capacity) {//构造器（初始化数组）
        data = (T[]) new Object[capacity];
        this.capacity = capacity;
    }

    public synchronized boolean enqueue(T e) {//向队尾添加元素
        // With capacity 0, isFull is already true, so the modulo by zero below never runs.
        if (isFull()) return false;
        data[tail] = e;
        // Wraps to the start: with capacity 3 and tail 2, tail becomes 0.
        tail = (tail + 1) % data.length;
        size++;
        return true;
    }

    public synchronized T dequeue() {//从队头移除元素
        // Returns null when empty, so a stored null element cannot be told apart from an empty
        // queue.
        if (isEmpty()) return null;
        T ele = data[head];
        head = (head + 1) % data.length;
        size--;
        return ele;
    }

    public synchronized T peek() {//获取队头元素
        if (isEmpty()) return null;
        return data[head];
    }

    public synchronized boolean isEmpty() {//判断队列是否为空
        return size == 0;
    }

    public synchronized boolean isFull() {//判断队列是否满了
        return size == data.length;
    }

    public synchronized int size() {//获取队列当前大小
        return size;
    }

    public int capacity() {//获取队列容量
        return capacity;
    }
}
