/*
 * Lets an object hand out its dependency component of type C.
 */
package com.bralevo.installer.app.di;

public interface HasComponent<C> {
    C getComponent();
}
