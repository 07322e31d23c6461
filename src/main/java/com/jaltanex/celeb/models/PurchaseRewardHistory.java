/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.jaltanex.celeb.models;

public class PurchaseRewardHistory {
}
