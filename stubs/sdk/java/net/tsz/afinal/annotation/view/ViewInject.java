// Stand-in for afinal's ViewInject annotation: marks a field with the id of its view. Nothing
// injects it here; the one caller (activity/MainActivity) also assigns the field with findViewById.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();
}
