/*
 * Empty base type for cached records; Comment extends it and gains no fields or methods from it.
 */
package in.my365.d;

public class BaseEntity {}
