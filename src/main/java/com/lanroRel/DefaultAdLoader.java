/*
 * Abstract AdLoader2 subclass that only forwards the init parameters; createAdapter remains for
 * subclasses to supply.
 */
package com.lanroRel;

public abstract class DefaultAdLoader extends AdLoader2 {
    public DefaultAdLoader(PFADInitParam initParam) {
        super(initParam);
    }

}
