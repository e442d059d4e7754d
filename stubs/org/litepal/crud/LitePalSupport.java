/* Stand-in for LitePal, which no registry here serves: one SQLite table per model class, a TEXT column per String field. */
package org.litepal.crud;

public class LitePalSupport {
}
