/*
 * Abstract activity base that adds nothing to AppCompatActivity; subclasses inherit its behaviour
 * unchanged.
 */
package com.ixvoza.gui;

public abstract class BaseAppCompatDialog extends androidx.appcompat.app.AppCompatActivity {
}
