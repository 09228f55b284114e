/*
 * Intent extra keys the profile editor uses to return its saved result.
 */
package com.weltelor.x.profile.my

const val PATH_USER_KEY = "PATH_USER"
const val INFO_MODIFY_KEY = "INFO_MODIFY"
const val LIFE_MODIFY_KEY = "LIFE_MODIFY"
