package com.rennonor.SchoolDiary.pojo

/** One change to a child's cart: the product's new quantity (0 takes it out). */
class CartAdd(var productId: Long = 0, var quantity: Int = 0, var childId: Long = 0)
