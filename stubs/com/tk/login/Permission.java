package com.tk.login;

/**
 * Stand-in for the container SDK's account type; the plug-in only names it.
 */
public class Permission {
}
