/*
 * Boolean helpers run the block only on a matching value and return the receiver, so ifTrue and
 * ifFalse can be chained on one value.
 */
package com.ralvavan.utils.zave

fun Boolean.ifTrue(block: () -> Unit): Boolean {
    if(this) {
        block()
    }
    return this
}

fun Boolean.ifFalse(block: () -> Unit): Boolean {
    if(!this) {
        block()
    }
    return this
}
