/*
 * Empty subclass that puts the inherited messaging service in this app package.
 */
package welvivan.NAMASTE.app;

import com.welvivan.gcm.GCMIntentServiceInheritance;

public class GCMIntentService extends GCMIntentServiceInheritance
{
}
