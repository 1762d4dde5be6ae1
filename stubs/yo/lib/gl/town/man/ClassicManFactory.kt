// Stand-in for the maker's street figures.
package yo.lib.gl.town.man

class ClassicManFactory
