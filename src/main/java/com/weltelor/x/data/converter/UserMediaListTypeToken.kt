package com.weltelor.x.data.converter

import com.weltelor.x.db.user.UserMedia

// Keeps the generic list type for JSON deserialization.
class UserMediaListTypeToken : com.google.gson.reflect.TypeToken<List<UserMedia>>()
