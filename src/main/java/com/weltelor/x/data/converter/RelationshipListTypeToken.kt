package com.weltelor.x.data.converter

import com.weltelor.x.db.user.Relationship

// Keeps the generic list type for JSON deserialization.
class RelationshipListTypeToken : com.google.gson.reflect.TypeToken<List<Relationship>>()
