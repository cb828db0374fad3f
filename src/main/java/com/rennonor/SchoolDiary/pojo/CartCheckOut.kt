package com.rennonor.SchoolDiary.pojo

/** Asks to turn a child's cart into an order, delivered to deliverTo. */
class CartCheckOut(var childId: Long = 0, var deliverTo: String? = null)
