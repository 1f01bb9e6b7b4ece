// Stand-in for the HUD plug-in's layout: a named layout.
package io.lumine.mythichud.api.element.layout;

public record HudLayout(String getKey) {}
