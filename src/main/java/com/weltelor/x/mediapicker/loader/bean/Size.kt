/*
 * Holds a mutable width and height pair; Serializable so it can go into a Bundle.
 */
package com.weltelor.x.mediapicker.loader.bean

import java.io.Serializable

class Size(var width: Int, var height: Int) : Serializable
