/*
 * Runs a block when the receiver is true or false, then returns the receiver unchanged for
 * chaining.
 */
@file:JvmName("ZaveFileKt")

package com.ralvavan.utils.zave

fun Boolean.ifFalse(block: ()->Unit) : Boolean{
    if ( this == false ) block()
    return this
}

fun Boolean.ifTrue(block: ()->Unit) : Boolean{
    if ( this == true ) block()
    return this
}
