package com.ralvavan.mvc;

/**
 * MVC interface.
 */
public interface IView {
}
