/*
 * Declares an empty payment service class with no fields or methods.
 */
package com.telrevia.service;

public class PaymentService  {
}
