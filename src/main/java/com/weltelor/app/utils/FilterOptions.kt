package com.weltelor.app.utils

/*
 * The choices of the search filter (FilterAct). Each picker lists a table's names; the filter stores
 * the picked position (house, car, marital status) or the value under the name (education levels,
 * incomes in yuan a year). Position 0 of the single-column tables is 不限 (no limit).
 */

/** Education names of the filter and their levels (3 大专 .. 6 博士); 0 and 7 stand for open bounds. */
val FILTER_EDUCATION: LinkedHashMap<String, Int> = linkedMapOf("大专" to 3, "本科" to 4, "硕士" to 5, "博士" to 6)

/** Income names with the lowest yearly income each one means, for the lower bound. */
val FILTER_INCOME_LEFT: LinkedHashMap<String, Int> = linkedMapOf(
    "5万" to 50000, "10万" to 100000, "15万" to 150000, "20万" to 200000,
    "30万" to 300000, "50万" to 500000, "100万" to 1000000
)

/** The same income names, for the upper bound. */
val FILTER_INCOME_RIGHT: LinkedHashMap<String, Int> = linkedMapOf(
    "5万" to 50000, "10万" to 100000, "15万" to 150000, "20万" to 200000,
    "30万" to 300000, "50万" to 500000, "100万" to 1000000
)

val HOUSE_FILTER: LinkedHashMap<Int, String> = linkedMapOf(0 to "不限", 1 to "有房", 2 to "无房")

val CAR_FILTER: LinkedHashMap<Int, String> = linkedMapOf(0 to "不限", 1 to "有车", 2 to "无车")

val MaritalStatus_FILTER: LinkedHashMap<Int, String> = linkedMapOf(0 to "不限", 1 to "未婚", 2 to "离异", 3 to "丧偶")

fun houseName(position: Int): String = HOUSE_FILTER[position] ?: HOUSE_FILTER.getValue(0)

fun carName(position: Int): String = CAR_FILTER[position] ?: CAR_FILTER.getValue(0)

fun maritalStatusName(position: Int): String = MaritalStatus_FILTER[position] ?: MaritalStatus_FILTER.getValue(0)

/** A yearly income in units of 10 000 yuan (万), e.g. 300000 gives 30. */
fun incomeInTenThousands(income: Int): Int = income / 10000

/**
 * The picker position of an income: 1 for the first name (position 0 is 不限), rounding up to the
 * next name the income reaches; past the last name, the last position.
 */
fun incomeOptionIndex(income: Int): Int {
    val values = FILTER_INCOME_LEFT.values.toList()
    val index = values.indexOfFirst { it >= income }
    return if (index < 0) values.size else index + 1
}
