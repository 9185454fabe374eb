/*
 * Builds and removes the Box2D bodies for one board piece. The constructor derives grid metrics
 * from GameConfig. spawnBodies uses shapeType to choose one, two or three dynamic boxes, places
 * them around a reference point from BlockLayout.centreOf, and welds any extra boxes to the main
 * one. While doing so it records each box's size in cellSize units in the width and height fields.
 * The World passed to spawnBodies is kept in a field, so destroyBodies only works after a spawn
 * has stored it.
 */
package com.obvitor.studio.game.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.obvitor.studio.game.core.GameConfig;
import com.obvitor.studio.game.util.BlockLayout;
import com.obvitor.studio.game.util.Bounds;

/**
 * A generic piece that may contain several bodies
 *
 */

public final class PieceBodies
{
	/**
	 * Picks the branch in spawnBodies, and with it how many bodies the piece gets: 1 for 0–4, 9,
	 * 22, 23, 28 and 29; 3 for 34–41; 2 for the other values up to 33. Any other value creates no
	 * bodies.
	 */
	public int shapeType;
	/**
	 * Grid row. spawnBodies multiplies it by cellSize and adds yOffset to get the vertical start
	 * of the piece's footprint.
	 */
	public int row;
	/**
	 * Grid column, counted in cellSize steps from originX.
	 */
	public int column;
	public int index;
	public int colorIndex;
	
	/**
	 * Sizes are in cellSize units, 100 times the matching box size in world units. For example, a
	 * two-cell bar has a box 2*thickness wide and a mainWidth of 2*cellSize.
	 */
	public float mainWidth;
	public float mainHeight;
	/**
	 * Set only by the two- and three-body branches. A single-body spawn leaves these values
	 * untouched.
	 */
	public float secondWidth;
	public float secondHeight;
	/**
	 * Set only by the three-body branch (types 34–41).
	 */
	public float thirdWidth;
	public float thirdHeight;
	/**
	 * Created by every spawn that matches a known shapeType. In multi-body pieces the second and
	 * third bodies are welded to this one.
	 */
	public Body mainBody;
	/**
	 * Filled for types 5–33 and 34–41.
	 */
	public Body secondBody;		// This body can be null
	public Body thirdBody;		// This body can be null
	/**
	 * Grid step in display units, one sixteenth of GameConfig.boardSize.
	 */
	private float cellSize;
	/**
	 * One cell in world units, a hundredth of cellSize. Every box half-extent is a multiple of
	 * thickness/2, so a one-cell box is exactly thickness on each side.
	 */
	private float thickness;
	/**
	 * Left edge of a five-cell-wide span centred on the screen.
	 */
	private float originX;
	/**
	 * Stored by spawnBodies so destroyBodies can remove the bodies from the same world.
	 */
	private World world;

	/**
	 * The metrics are read from GameConfig once, here. Later changes to boardSize or screenWidth
	 * do not affect an existing instance.
	 */
	public PieceBodies()
	{
		// For example, a boardSize of 1600 gives a cellSize of 100.
		cellSize = GameConfig.boardSize/16.0f;
		// With a cellSize of 100 this is 1.0, so a one-cell box measures 1×1 in world units.
		thickness = cellSize/100;
		// For example, a screenWidth of 800 and a cellSize of 100 give (800 − 500)/2 = 150.
		originX = (GameConfig.screenWidth - 5.0f*cellSize)/2.0f;
	}

	/**
	 * Reads shapeType, row and column from the piece argument, creates the matching bodies in the
	 * given world, and writes the body references and sizes into this object's fields. yOffset
	 * shifts the whole piece vertically. References from an earlier spawn are overwritten without
	 * being destroyed, so call destroyBodies first if this object already holds bodies.
	 */
	public final void spawnBodies(PieceBodies piece, World world, float yOffset)
	{
		// Kept for destroyBodies, which has no world parameter.
		this.world = world;

		// The outer switch only decides the body count. Each group then has its own inner switch
		// for geometry.
		switch (piece.shapeType)
		{
			// Pieces made of a single body
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 9:
			case 22:
			case 23:
			case 28:
			case 29:
			{
				// The footprint's left edge is originX + column*cellSize and its start is
				// row*cellSize + yOffset. Its width and height are the column and row counts of
				// PieceFactory.shapes[shapeType].cells times cellSize. For example, column 2 with
				// cellSize 100 and originX 150 gives a left edge of 350. bounds.x and bounds.y
				// become the body position.
				Bounds bounds = BlockLayout.centreOf(originX+piece.column*cellSize, piece.row*cellSize+yOffset,
						PieceFactory.shapes[shapeType].cells[0].length*cellSize, PieceFactory.shapes[shapeType].cells.length*cellSize);
				BodyDef mainBodyDef = new BodyDef();
				mainBodyDef.position.x = bounds.x;
				mainBodyDef.position.y = bounds.y;
				// Dynamic, so gravity and contacts move the piece.
				mainBodyDef.type = BodyDef.BodyType.DynamicBody;
				mainBody = this.world.createBody(mainBodyDef);
				PolygonShape bodyShape = new PolygonShape();
				// Each case sets both the box half-extents and the matching display size, so the
				// two always describe the same shape.
				switch (piece.shapeType)
				{
					case 0:
						// setAsBox takes half-extents, so thickness/2 on each axis gives a full
						// one-cell square of side thickness.
						bodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						// mainWidth and mainHeight are the same one-cell size in display units.
						mainWidth = cellSize;
						mainHeight = cellSize;
						break;
					case 1:
						bodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						break;
					case 2:
						bodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						break;
					case 3:
						// A half-width of 3*thickness/2 gives a full width of three cells,
						// matching mainWidth = cellSize*3.
						bodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize*3;
						mainHeight = cellSize;
						break;
					case 4:
						bodyShape.setAsBox(thickness/2.0f, 3*thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize*3;
						break;
					case 9:
						bodyShape.setAsBox(thickness, thickness);
						mainWidth = cellSize*2;
						mainHeight = cellSize*2;
						break;
					case 22:
						bodyShape.setAsBox(2*thickness, thickness/2.0f);
						mainWidth = cellSize*4;
						mainHeight = cellSize;
						break;
					case 23:
						bodyShape.setAsBox(thickness/2.0f, 2*thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*4;
						break;
					case 28:
						bodyShape.setAsBox(5*thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize*5;
						mainHeight = cellSize;
						break;
					case 29:
						bodyShape.setAsBox(thickness/2.0f, 5*thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize*5;
						break;
					default:
						break;
				}
				// Every body in this class uses the same fixture settings, in all three branches.
				FixtureDef mainFixtureDef = new FixtureDef();
				mainFixtureDef.shape = bodyShape;
				// A friction of 1 and a restitution of 0 make pieces grip and not bounce. With a
				// density of 1, mass follows box area.
				mainFixtureDef.friction = 1.0f;
				mainFixtureDef.density = 1.0f;
				mainFixtureDef.restitution = 0.0f;
				// Puts piece fixtures in collision category 4.
				mainFixtureDef.filter.categoryBits = 4;
				// 14 is binary 1110, so these fixtures collide with categories 2, 4 and 8,
				// including other pieces, but not category 1. Box2D also requires the other
				// fixture's mask to include 4.
				mainFixtureDef.filter.maskBits = 14;
				mainBody.createFixture(mainFixtureDef);
				// The fixture keeps its own copy of the shape, so the native shape can be freed
				// here. Freeing it before createFixture would break fixture creation.
				bodyShape.dispose();
				break;
			}

			// Pieces made of two welded bodies
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 24:
			case 25:
			case 26:
			case 27:
			case 30:
			case 31:
			case 32:
			case 33:
			{
				// Same footprint calculation as the single-body branch. bounds.x and bounds.y are
				// the centre point that every box offset below is measured from, and the weld
				// anchor.
				Bounds bounds = BlockLayout.centreOf(originX+piece.column*cellSize, piece.row*cellSize+yOffset,
						PieceFactory.shapes[shapeType].cells[0].length*cellSize, PieceFactory.shapes[shapeType].cells.length*cellSize);
				BodyDef mainBodyDef = new BodyDef();
				BodyDef secondBodyDef = new BodyDef();
				PolygonShape mainBodyShape = new PolygonShape();
				PolygonShape secondBodyShape = new PolygonShape();
				// Each case places two boxes with offsets in multiples of thickness/2 from the
				// bounds point, so that together they form the piece's outline.
				switch (piece.shapeType)
				{
					// Case 5 trace: the main 2×1 box at y − t/2 spans x−t..x+t and y−t..y. The
					// second 1×1 box sits on its left half and spans y..y+t, so the pair fills
					// three cells of a 2×2 footprint.
					case 5:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x - thickness/2.0f;
						// thickness − thickness/2 is just t/2. It lifts this box's lower edge to
						// y, where the main box's upper edge lies.
						secondBodyDef.position.y = bounds.y + thickness - thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						break;
					case 6:
						mainBodyDef.position.x = bounds.x - thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness - thickness/2.0f;
						secondBodyShape.setAsBox(thickness, thickness/2.0f);
						secondWidth = cellSize*2;
						secondHeight = cellSize;
						break;
					case 7:
						mainBodyDef.position.x = bounds.x + thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness - thickness/2.0f;
						secondBodyShape.setAsBox(thickness, thickness/2.0f);
						secondWidth = cellSize*2;
						secondHeight = cellSize;
						break;
					case 8:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y + thickness - thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						break;
					// Case 10 trace: the main 2×1 box centred at y − t spans y−1.5t..y−0.5t. The
					// 1×2 box at y + t/2 spans y−0.5t..y+1.5t. Stacked, they cover a footprint
					// three cells tall.
					case 10:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x - thickness/2.0f;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness);
						secondWidth = cellSize;
						secondHeight = cellSize*2;
						break;
					case 11:
						mainBodyDef.position.x = bounds.x - thickness;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness - thickness/2.0f;
						secondBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize*3;
						secondHeight = cellSize;
						break;
					// Here the main box is the 1×2 column and the 2×1 bar sits at y + t. Which box
					// becomes mainBody depends on the case, not on box size.
					case 12:
						mainBodyDef.position.x = bounds.x + thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness;
						secondBodyShape.setAsBox(thickness, thickness/2.0f);
						secondWidth = cellSize*2;
						secondHeight = cellSize;
						break;
					case 13:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize*3;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x + thickness;
						secondBodyDef.position.y = bounds.y + thickness - thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						break;
					case 14:
						mainBodyDef.position.x = bounds.x - thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness;
						mainBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, 3*thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize*3;
						break;
					case 15:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize*3;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x - thickness;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						break;
					case 16:
						mainBodyDef.position.x = bounds.x - thickness/2.0f;
						mainBodyDef.position.y = bounds.y;
						mainBodyShape.setAsBox(thickness/2.0f, 3*thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize*3;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y + thickness;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						break;
					case 17:
						mainBodyDef.position.x = bounds.x + thickness;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize*3;
						secondHeight = cellSize;
						break;
					case 18:
						mainBodyDef.position.x = bounds.x + thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x - thickness/2.0f;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness, thickness/2.0f);
						secondWidth = cellSize*2;
						secondHeight = cellSize;
						break;
					case 19:
						mainBodyDef.position.x = bounds.x - thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness, thickness/2.0f);
						secondWidth = cellSize*2;
						secondHeight = cellSize;
						break;
					case 20:
						mainBodyDef.position.x = bounds.x - thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness);
						secondWidth = cellSize;
						secondHeight = cellSize*2;
						break;
					case 21:
						mainBodyDef.position.x = bounds.x + thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						secondBodyDef.position.x = bounds.x - thickness/2.0f;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness);
						secondWidth = cellSize;
						secondHeight = cellSize*2;
						break;
					// Case 24 trace: a single cell centred on x sits directly above the middle of
					// the three-cell bar, whose upper edge is at y.
					case 24:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize*3;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						break;
					// Case 25 trace: both boxes share the centre height y. The single cell sits
					// beside the middle cell of the three-cell column.
					case 25:
						mainBodyDef.position.x = bounds.x - thickness/2.0f;
						mainBodyDef.position.y = bounds.y;
						mainBodyShape.setAsBox(thickness/2.0f, 3*thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize*3;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						break;
					case 26:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize*3;
						secondHeight = cellSize;
						break;
					case 27:
						mainBodyDef.position.x = bounds.x - thickness/2.0f;
						mainBodyDef.position.y = bounds.y;
						mainBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, 3*thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize*3;
						break;
					case 30:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness;
						mainBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize*3;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x - thickness;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness);
						secondWidth = cellSize;
						secondHeight = cellSize*2;
						break;
					case 31:
						mainBodyDef.position.x = bounds.x - thickness;
						mainBodyDef.position.y = bounds.y;
						mainBodyShape.setAsBox(thickness/2.0f, 3*thickness/2.0f);
						mainWidth = cellSize;
						mainHeight = cellSize*3;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y + thickness;
						secondBodyShape.setAsBox(thickness, thickness/2.0f);
						secondWidth = cellSize*2;
						secondHeight = cellSize;
						break;
					case 32:
						mainBodyDef.position.x = bounds.x + thickness;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness;
						secondBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize*3;
						secondHeight = cellSize;
						break;
					case 33:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness;
						mainBodyShape.setAsBox(3*thickness/2.0f, thickness/2.0f);
						mainWidth = cellSize*3;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x + thickness;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness);
						secondWidth = cellSize;
						secondHeight = cellSize*2;
						break;
					default:
						break;
				}			
				// The body type is set after the switch because it is the same for every case.
				// Both halves are dynamic so they move as one welded unit.
				mainBodyDef.type = BodyDef.BodyType.DynamicBody;
				mainBody = this.world.createBody(mainBodyDef);
				FixtureDef mainFixtureDef = new FixtureDef();
				mainFixtureDef.shape = mainBodyShape;
				mainFixtureDef.friction = 1.0f;
				mainFixtureDef.density = 1.0f;
				mainFixtureDef.restitution = 0.0f;
				mainFixtureDef.filter.categoryBits = 4;
				mainFixtureDef.filter.maskBits = 14;
				mainBody.createFixture(mainFixtureDef);
				// The second body gets fixture settings identical to the main body's, so both
				// halves have the same friction, density and collision filter.
				secondBodyDef.type = BodyDef.BodyType.DynamicBody;
				secondBody = this.world.createBody(secondBodyDef);
				FixtureDef secondFixtureDef = new FixtureDef();
				secondFixtureDef.shape = secondBodyShape;
				secondFixtureDef.friction = 1.0f;
				secondFixtureDef.density = 1.0f;
				secondFixtureDef.restitution = 0.0f;
				secondFixtureDef.filter.categoryBits = 4;
				secondFixtureDef.filter.maskBits = 14;
				secondBody.createFixture(secondFixtureDef);
				// Welding happens only after both bodies exist at their final positions.
				// initialize records each body's local anchor and relative angle from their
				// current placement.
				WeldJointDef weldDef = new WeldJointDef();
				// The anchor is the footprint centre. It is a world point, so it need not lie
				// inside either box.
				weldDef.initialize(mainBody, secondBody, new Vector2(bounds.x,bounds.y));
				// Welded halves of the same piece do not generate contacts with each other.
				weldDef.collideConnected = false;
				// A frequency of zero makes the weld rigid rather than springy.
				weldDef.frequencyHz = 0.0f;
				this.world.createJoint(weldDef);

				// Both shapes can be freed now because each fixture holds its own copy.
				mainBodyShape.dispose();
				secondBodyShape.dispose();
				break;
			}

			// Pieces made of three bodies, each welded to the main one
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			{
				// Same footprint and centre point as in the other branches.
				Bounds bounds = BlockLayout.centreOf(originX+piece.column*cellSize, piece.row*cellSize+yOffset,
						PieceFactory.shapes[shapeType].cells[0].length*cellSize, PieceFactory.shapes[shapeType].cells.length*cellSize);
				BodyDef mainBodyDef = new BodyDef();
				BodyDef secondBodyDef = new BodyDef();
				BodyDef thirdBodyDef = new BodyDef();
				PolygonShape mainBodyShape = new PolygonShape();
				PolygonShape secondBodyShape = new PolygonShape();
				PolygonShape thirdBodyShape = new PolygonShape();
				// Each case lays out three boxes. Only mainBody is welded to the other two; second
				// and third are not joined to each other.
				switch (piece.shapeType)
				{
					// Case 34 trace: two 1×2 columns at x ± t span y−t..y+t. The single cell at
					// (x, y − t/2) fills only the lower half of the middle column, making a 3×2
					// footprint with one cell empty.
					case 34:
						mainBodyDef.position.x = bounds.x - thickness;
						mainBodyDef.position.y = bounds.y;
						mainBodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y - thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						thirdBodyDef.position.x = bounds.x + thickness;
						thirdBodyDef.position.y = bounds.y;
						thirdBodyShape.setAsBox(thickness/2.0f, thickness);
						thirdWidth = cellSize;
						thirdHeight = cellSize*2;
						break;
					case 35:
						// Case 35 trace: 2×1 bars at y ± t fill the outer rows. The cell at x −
						// t/2 fills the left half of the middle row.
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x - thickness/2.0f;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						thirdBodyDef.position.x = bounds.x;
						thirdBodyDef.position.y = bounds.y + thickness;
						thirdBodyShape.setAsBox(thickness, thickness/2.0f);
						thirdWidth = cellSize*2;
						thirdHeight = cellSize;
						break;
					case 36:
						mainBodyDef.position.x = bounds.x - thickness;
						mainBodyDef.position.y = bounds.y;
						mainBodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y + thickness/2.0f;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						thirdBodyDef.position.x = bounds.x + thickness;
						thirdBodyDef.position.y = bounds.y;
						thirdBodyShape.setAsBox(thickness/2.0f, thickness);
						thirdWidth = cellSize;
						thirdHeight = cellSize*2;
						break;
					case 37:
						mainBodyDef.position.x = bounds.x;
						mainBodyDef.position.y = bounds.y - thickness;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x + thickness/2.0f;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						thirdBodyDef.position.x = bounds.x;
						thirdBodyDef.position.y = bounds.y + thickness;
						thirdBodyShape.setAsBox(thickness, thickness/2.0f);
						thirdWidth = cellSize*2;
						thirdHeight = cellSize;
						break;
					// Case 38 trace: the lower bar covers the left two columns and the upper bar
					// the right two. The centre cell links them, giving a staircase inside a 3×3
					// footprint.
					case 38:
						mainBodyDef.position.x = bounds.x - thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						thirdBodyDef.position.x = bounds.x + thickness/2.0f;
						thirdBodyDef.position.y = bounds.y + thickness;
						thirdBodyShape.setAsBox(thickness, thickness/2.0f);
						thirdWidth = cellSize*2;
						thirdHeight = cellSize;
						break;
					case 39:
						mainBodyDef.position.x = bounds.x + thickness/2.0f;
						mainBodyDef.position.y = bounds.y - thickness;
						mainBodyShape.setAsBox(thickness, thickness/2.0f);
						mainWidth = cellSize*2;
						mainHeight = cellSize;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						thirdBodyDef.position.x = bounds.x - thickness/2.0f;
						thirdBodyDef.position.y = bounds.y + thickness;
						thirdBodyShape.setAsBox(thickness, thickness/2.0f);
						thirdWidth = cellSize*2;
						thirdHeight = cellSize;
						break;
					case 40:
						mainBodyDef.position.x = bounds.x + thickness;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						thirdBodyDef.position.x = bounds.x - thickness;
						thirdBodyDef.position.y = bounds.y + thickness/2.0f;
						thirdBodyShape.setAsBox(thickness/2.0f, thickness);
						thirdWidth = cellSize;
						thirdHeight = cellSize*2;
						break;
					case 41:
						mainBodyDef.position.x = bounds.x - thickness;
						mainBodyDef.position.y = bounds.y - thickness/2.0f;
						mainBodyShape.setAsBox(thickness/2.0f, thickness);
						mainWidth = cellSize;
						mainHeight = cellSize*2;
						secondBodyDef.position.x = bounds.x;
						secondBodyDef.position.y = bounds.y;
						secondBodyShape.setAsBox(thickness/2.0f, thickness/2.0f);
						secondWidth = cellSize;
						secondHeight = cellSize;
						thirdBodyDef.position.x = bounds.x + thickness;
						thirdBodyDef.position.y = bounds.y + thickness/2.0f;
						thirdBodyShape.setAsBox(thickness/2.0f, thickness);
						thirdWidth = cellSize;
						thirdHeight = cellSize*2;
						break;
					default:
						break;
				}			
				// As in the two-body branch, every body is dynamic and shares the same fixture
				// settings.
				mainBodyDef.type = BodyDef.BodyType.DynamicBody;
				mainBody = this.world.createBody(mainBodyDef);
				FixtureDef mainFixtureDef = new FixtureDef();
				mainFixtureDef.shape = mainBodyShape;
				mainFixtureDef.friction = 1.0f;
				mainFixtureDef.density = 1.0f;
				mainFixtureDef.restitution = 0.0f;
				mainFixtureDef.filter.categoryBits = 4;
				mainFixtureDef.filter.maskBits = 14;
				mainBody.createFixture(mainFixtureDef);
				secondBodyDef.type = BodyDef.BodyType.DynamicBody;
				secondBody = this.world.createBody(secondBodyDef);
				FixtureDef secondFixtureDef = new FixtureDef();
				secondFixtureDef.shape = secondBodyShape;
				secondFixtureDef.friction = 1.0f;
				secondFixtureDef.density = 1.0f;
				secondFixtureDef.restitution = 0.0f;
				secondFixtureDef.filter.categoryBits = 4;
				secondFixtureDef.filter.maskBits = 14;
				secondBody.createFixture(secondFixtureDef);
				thirdBodyDef.type = BodyDef.BodyType.DynamicBody;
				thirdBody = this.world.createBody(thirdBodyDef);
				FixtureDef thirdFixtureDef = new FixtureDef();
				thirdFixtureDef.shape = thirdBodyShape;
				thirdFixtureDef.friction = 1.0f;
				thirdFixtureDef.density = 1.0f;
				thirdFixtureDef.restitution = 0.0f;
				thirdFixtureDef.filter.categoryBits = 4;
				thirdFixtureDef.filter.maskBits = 14;
				thirdBody.createFixture(thirdFixtureDef);
				// Box2D reads the definition when createJoint is called, so the same weldDef can
				// be re-initialised for the second joint below.
				WeldJointDef weldDef = new WeldJointDef();
				weldDef.initialize(mainBody, secondBody, new Vector2(bounds.x,bounds.y));
				weldDef.collideConnected = false;
				weldDef.frequencyHz = 0.0f;
				this.world.createJoint(weldDef);
				// initialize replaces the bodies and anchors from the first use. collideConnected
				// and frequencyHz are set again so the second joint gets the same settings.
				weldDef.initialize(mainBody, thirdBody, new Vector2(bounds.x,bounds.y));
				weldDef.collideConnected = false;
				weldDef.frequencyHz = 0.0f;
				this.world.createJoint(weldDef);

				// All three fixtures hold their own shape copies, so the temporary shapes are
				// released.
				mainBodyShape.dispose();
				secondBodyShape.dispose();
				thirdBodyShape.dispose();
				break;
			}

			// For a shapeType outside 0–41, no body is created and the existing body fields keep
			// whatever they held.
			default:
				break;
		}
	}

	/**
	 * Destroys each body that is present. Box2D removes any joint attached to a destroyed body, so
	 * the welds need no separate cleanup. Like any Box2D body removal, it must not run while the
	 * world is stepping. Repeat calls do nothing because each field is set to null.
	 */
	public final void destroyBodies()
	{
		if (mainBody != null)
		{
			world.destroyBody(mainBody);
			// Clearing the reference stops a later call from destroying the same body twice and
			// tells other code the piece has no body.
			mainBody = null;
		}
		if (secondBody != null)
		{
			world.destroyBody(secondBody);
			// The second body is welded only to mainBody, whose joint was already removed with it,
			// so destroying it here touches no joint.
			secondBody = null;
		}
		if (thirdBody != null)
		{
			world.destroyBody(thirdBody);
			// Afterwards all three body fields are null, and the width and height fields still
			// hold the last sizes.
			thirdBody = null;
		}
	}
}
