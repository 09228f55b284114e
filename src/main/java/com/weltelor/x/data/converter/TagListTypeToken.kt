package com.weltelor.x.data.converter

import com.weltelor.x.db.user.Tag

// Keeps the generic list type for JSON deserialization.
class TagListTypeToken : com.google.gson.reflect.TypeToken<List<Tag>>()
