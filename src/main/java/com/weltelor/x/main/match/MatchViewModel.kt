/*
 * Declares a ViewModel subclass with no fields or methods.
 */
package com.weltelor.x.main.match

import androidx.lifecycle.ViewModel

class MatchViewModel : ViewModel() {

}
