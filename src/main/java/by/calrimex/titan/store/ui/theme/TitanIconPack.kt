/*
 * An empty object that serves only as the receiver for icon extension properties such as AllIcons.
 */
package by.calrimex.titan.store.ui.theme

object TitanIconPack
