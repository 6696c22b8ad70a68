/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.dalrator.sdk.ui.module.map.protocole;

public interface DalratorMapInterface {

}
