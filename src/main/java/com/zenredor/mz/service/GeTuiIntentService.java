package com.zenredor.mz.service;

import com.igexin.sdk.GTIntentService;

/**
 * Receives the push SDK's messages.
 */
public class GeTuiIntentService extends GTIntentService {
}
