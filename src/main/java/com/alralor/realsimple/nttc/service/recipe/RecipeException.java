/*
 * Unchecked exception for recipe service errors, with an optional message.
 */
package com.alralor.realsimple.nttc.service.recipe;

public class RecipeException extends RuntimeException {

	public RecipeException() {
		super();
	}
	
	public RecipeException(String message) {
		super(message);
	}
}
