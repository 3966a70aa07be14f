/*
 * Empty ViewModel that CellarFragment obtains in onCreateView; it holds no state.
 */
package com.cydeza.ui.dashboard;

import androidx.lifecycle.ViewModel;

public class CellarViewModel extends ViewModel {

    public CellarViewModel() {}
}
