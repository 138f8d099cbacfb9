import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Test;

/**
 * The data every level rests on: each of the 18 files loads, ends in an exit or its boss, and
 * names only sprites and popups that exist; every sprite's name has its text.
 */
public class LevelDataTest {

	@Test
	public void everyLevelLoadsWithAnExitOrItsBossAndKnownSpritesAndTexts() throws Exception {
		Game game = new Game();
		LevelLoader loader = new LevelLoader(game.canvas);
		for (int level = 1; level <= 18; level++) {
			Stage stage = loader.loadMap(null, level, 176, 208);
			char map[][] = (char[][]) Game.get(stage, "map");
			String grid = "";
			for (int row = 0; row < map.length; row++) {
				grid += new String(map[row]);
			}
			boolean boss = level == 4 || level == 8 || level == 14 || level == 18;
			assertEquals("level " + level, boss, ((Integer) Game.get(stage, "bossSprite")).intValue() >= 0);
			assertEquals("level " + level, !boss, grid.indexOf('E') >= 0);
			for (Enumeration e = ((ObjectList) Game.get(stage, "spawns")).elements(); e.hasMoreElements();) {
				int spawn[] = (int[]) e.nextElement();
				Sprite sprite = SpriteRegistry.getInstance().getSprite(spawn[0]);
				assertNotNull("level " + level + " sprite " + spawn[0], sprite);
				assertNotNull(sprite.getName(), ResourceStore.getInstance().getText(sprite.getName()));
				if (spawn[3] >= 0) {
					assertNotNull("AP" + spawn[3], ResourceStore.getInstance().getText("AP" + spawn[3]));
					assertNotNull(SpriteRegistry.getInstance().getSprite(spawn[4]).getPiece(0, Action.COLLECTABLE));
				}
			}
		}
	}
}
