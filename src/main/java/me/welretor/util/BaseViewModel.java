/*
 * A common AndroidViewModel base that only passes the Application on.
 */
package me.welretor.util;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(Application application) {
        super(application);
    }
}
