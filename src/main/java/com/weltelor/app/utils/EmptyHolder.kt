/*
 * Declares a class with no properties, methods or body, so instances carry no data.
 */
package com.weltelor.app.utils

class EmptyHolder
