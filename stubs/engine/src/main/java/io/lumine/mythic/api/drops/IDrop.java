// Stand-in for the skill engine's common drop type.
package io.lumine.mythic.api.drops;

public interface IDrop {}
