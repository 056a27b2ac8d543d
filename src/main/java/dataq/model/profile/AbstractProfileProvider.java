/*
 * Base type that ProfileUtil instantiates by class name and fills through setProperty.
 */
package dataq.model.profile;

import dataq.util.TProperty;

public abstract class AbstractProfileProvider extends TProperty implements IProfileProvider {

}
