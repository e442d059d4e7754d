/* Stand-in for the maker's library, which no registry serves: a small replacement with only what this project calls. */
package com.fh.library.tools.callback;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(String message);
}
