/*
 * Stand-in for the heytap push SDK's SubscribeResult (a tag, alias or account subscription in
 * the push service's answers). The stand-in's service keeps no subscriptions.
 */
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
