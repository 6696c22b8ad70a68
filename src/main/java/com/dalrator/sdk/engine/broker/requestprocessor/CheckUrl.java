/*
 * Sends no body; both request forms get only the inherited default headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

public class CheckUrl extends Req_DefaultHeader implements
        HttpParamsBuilderInterface {

}
