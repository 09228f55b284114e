package com.weltelor.x.data.converter

import com.weltelor.x.db.user.Tag

// Keeps the generic list type for JSON deserialization.
class TagListTypeToken : com.google.b.c.a_2<List<Tag>>()
