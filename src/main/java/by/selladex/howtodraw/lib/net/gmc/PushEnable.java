/*
 * Declares no fields or methods.
 */
package by.selladex.howtodraw.lib.net.gmc;

public class PushEnable
{
}
