// Stand-in for Play Core 1.x's OnCompleteListener: told when a Task finishes.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
