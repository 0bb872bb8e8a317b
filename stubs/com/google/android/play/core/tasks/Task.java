// Stand-in for Play's asynchronous task result.
package com.google.android.play.core.tasks;

public abstract class Task<T> {
}
