/*
 * Reads the kitchen parts and their textures from external storage once the GL surface exists,
 * then draws them every frame together with the floor Plane. Loading happens in onSurfaceCreated
 * on the GL thread: it compiles the shaders, fills one vertex buffer and one texture list per
 * part, and reports through the shared daten object which parts were found and when loading has
 * finished. onSurfaceChanged sets the projection, and onDrawFrame builds the model-view matrix
 * from daten's pan, zoom and drag values. onDrawFrame then draws the Plane untextured and each
 * loaded part with the texture that the matching index field picks.
 */
package alrarex.kueche;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the unpacked kitchen: the parts waende, boden, front and korpus from 3Dmodels/<teil>.dat
 * (one vertex a line, "x y z nx ny nz u v", three lines a triangle), each with the texture chosen
 * from the images in 3Dmodels/<teil>/, and the floor Plane.
 */
public class CustomRenderer implements GLSurfaceView.Renderer {

    // The position in this array plus one is the category that getBitmaps takes.
    static final String[] TEILE = {"waende", "boden", "front", "korpus"};
    // x, y, z, nx, ny, nz, u, v
    private static final int FLOATS_JE_VERTEX = 8;

    /**
     * Hands the eye-space position and normal to the fragment shader for lighting; the normal gets
     * w = 0 so the translation in uMVMatrix does not move it.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uMVMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec3 aNormal;\n"
                    + "attribute vec4 aColor;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec3 vPosition;\n"
                    + "varying vec3 vNormal;\n"
                    + "varying vec4 vColor;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  vPosition = vec3(uMVMatrix * aPosition);\n"
                    + "  vNormal = vec3(uMVMatrix * vec4(aNormal, 0.0));\n"
                    + "  vColor = aColor;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "  gl_Position = uMVPMatrix * aPosition;\n"
                    + "}\n";

    // The light position is homogeneous, so its w divides x, y and z.
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform vec4 uLightPos;\n"
                    + "uniform vec4 uAmbient;\n"
                    + "uniform vec4 uDiffuse;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform float uTexturiert;\n"
                    + "varying vec3 vPosition;\n"
                    + "varying vec3 vNormal;\n"
                    + "varying vec4 vColor;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  vec3 richtung = normalize(uLightPos.xyz / uLightPos.w - vPosition);\n"
                    + "  float diffus = max(dot(normalize(vNormal), richtung), 0.0);\n"
                    + "  vec4 farbe = mix(vColor, texture2D(uTexture, vTexCoord), uTexturiert);\n"
                    + "  gl_FragColor = vec4(farbe.rgb * (uAmbient.rgb + uDiffuse.rgb * diffus), farbe.a);\n"
                    + "}\n";

    /**
     * Shared with MainActivity: each frame reads the transform and light values from it, and
     * loading writes the part flags, fertig_geladen and any read errors into it.
     */
    daten daten1;
    /**
     * Advanced by a quarter for each part during loading.
     */
    ProgressDialog pDialog;
    // Set by the picker rows of MainActivity: the texture each part is drawn with.
    public int index_wandfarbe = 0, index_boden = 0, index_front = 0, index_korpus = 0;

    /**
     * Stays null for a part whose .dat file is missing or unreadable, and onDrawFrame skips such
     * parts.
     */
    private final FloatBuffer[] vertices = new FloatBuffer[TEILE.length];
    /**
     * One vertex per non-blank line of the part's file.
     */
    private final int[] vertexAnzahl = new int[TEILE.length];
    /**
     * Each starts as a zero-length array, so getBitmaps returns an empty array before loading and
     * for a part without a texture folder.
     */
    private final Bitmap[][] bitmaps = new Bitmap[TEILE.length][0];
    /**
     * GL texture names that run parallel to bitmaps[k]: texture i was uploaded from bitmap i.
     */
    private final int[][] texturen = new int[TEILE.length][0];
    private Plane plane;
    /**
     * Shader locations, looked up once after linking and reused every frame.
     */
    private int programm, positionAttrib, normalAttrib, colorAttrib, texCoordAttrib;
    private int mvpMatrixUniform, mvMatrixUniform, lightPosUniform, ambientUniform, diffuseUniform,
            textureUniform, texturiertUniform;
    private final float[] projectionMatrix = new float[16];
    /**
     * Not private, so the tests can read the matrix that the last frame used.
     */
    final float[] modelViewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    /**
     * The light position from daten moved into eye space, the same space as vPosition in the
     * shaders.
     */
    private final float[] lightPosImAuge = new float[4];

    /**
     * Only keeps the shared data and the dialog; all GL and file work waits for onSurfaceCreated.
     */
    public CustomRenderer(daten daten1, Context context, ProgressDialog pDialog, MainActivity mainActivity) {
        this.daten1 = daten1;
        this.pDialog = pDialog;
    }

    /**
     * The textures of category k: 1 walls, 2 floor, 3 fronts, 4 carcass; empty when the part has
     * none.
     */
    public Bitmap[] getBitmaps(int k) {
        // k counts from 1, so getBitmaps(1) returns bitmaps[0], the walls; 0 or 5 throws
        // ArrayIndexOutOfBoundsException.
        return bitmaps[k - 1];
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.8f, 0.8f, 0.8f, 1.0f);
        // Nearer triangles hide farther ones whatever order the Plane and the parts are drawn in.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        programm = GLES20.glCreateProgram();
        GLES20.glAttachShader(programm, ladeShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(programm, ladeShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(programm);
        positionAttrib = GLES20.glGetAttribLocation(programm, "aPosition");
        normalAttrib = GLES20.glGetAttribLocation(programm, "aNormal");
        colorAttrib = GLES20.glGetAttribLocation(programm, "aColor");
        texCoordAttrib = GLES20.glGetAttribLocation(programm, "aTexCoord");
        mvpMatrixUniform = GLES20.glGetUniformLocation(programm, "uMVPMatrix");
        mvMatrixUniform = GLES20.glGetUniformLocation(programm, "uMVMatrix");
        lightPosUniform = GLES20.glGetUniformLocation(programm, "uLightPos");
        ambientUniform = GLES20.glGetUniformLocation(programm, "uAmbient");
        diffuseUniform = GLES20.glGetUniformLocation(programm, "uDiffuse");
        textureUniform = GLES20.glGetUniformLocation(programm, "uTexture");
        texturiertUniform = GLES20.glGetUniformLocation(programm, "uTexturiert");
        plane = new Plane();

        File ordner = new File(Environment.getExternalStorageDirectory(), "3Dmodels");
        for (int k = 0; k < TEILE.length; k++) {
            File datei = new File(ordner, TEILE[k] + ".dat");
            // When the .dat is missing, the textures are still loaded below, but the part stays
            // null and is never drawn.
            if (datei.exists()) {
                try {
                    leseTeil(k, datei);
                } catch (IOException ex) {
                    // Read errors are collected as text instead of stopping the loading of the
                    // other parts.
                    daten1.fehler_meldung += ex.getMessage();
                }
            }
            ladeTexturen(k, new File(ordner, TEILE[k]));
            // Integer steps: after parts 0 to 3 the bar shows 25, 50, 75 and 100.
            pDialog.setProgress((k + 1) * 100 / TEILE.length);
        }
        // The menu shows the floor, front and carcass buttons only for the parts found here.
        daten1.boden = vertices[1] != null;
        daten1.front = vertices[2] != null;
        daten1.korpus = vertices[3] != null;
        // Set last: MainActivity's timer then closes the loading dialog and shows the menu.
        daten1.fertig_geladen = true;
    }

    /**
     * Creates, sources and compiles one shader of the given type and returns its handle for
     * glAttachShader.
     */
    private int ladeShader(int typ, String quelltext) {
        int shader = GLES20.glCreateShader(typ);
        GLES20.glShaderSource(shader, quelltext);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Trimmed non-blank lines each become one vertex, and the first eight whitespace-separated
     * numbers fill its slots; a line with fewer than eight numbers throws
     * ArrayIndexOutOfBoundsException. For example, a file of three lines yields 24 floats (96
     * bytes) and a vertex count of 3, which is one triangle.
     */
    private void leseTeil(int k, File datei) throws IOException {
        ArrayList<String> zeilen = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new FileReader(datei));
        String zeile;
        while ((zeile = br.readLine()) != null) {
            zeile = zeile.trim();
            if (!zeile.isEmpty())
                zeilen.add(zeile);
        }
        br.close();
        float[] werte = new float[zeilen.size() * FLOATS_JE_VERTEX];
        for (int i = 0; i < zeilen.size(); i++) {
            // The line is already trimmed, so splitting on runs of whitespace never yields an
            // empty first token.
            String[] zahlen = zeilen.get(i).split("\\s+");
            for (int j = 0; j < FLOATS_JE_VERTEX; j++)
                werte[i * FLOATS_JE_VERTEX + j] = Float.parseFloat(zahlen[j]);
        }
        // A direct buffer in native byte order holds the floats in the layout GL reads from
        // outside the Java heap; the position is reset to 0 after the put.
        vertices[k] = ByteBuffer.allocateDirect(werte.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertices[k].put(werte)).position(0);
        vertexAnzahl[k] = zeilen.size();
    }

    /**
     * Without the folder, listFiles returns null and the part keeps its empty bitmap and texture
     * arrays.
     */
    private void ladeTexturen(int k, File ordner) {
        File[] dateien = ordner.listFiles();
        if (dateien == null)
            return;
        // Name order, so the thumbnails and the chosen index match on every start.
        Arrays.sort(dateien);
        ArrayList<Bitmap> liste = new ArrayList<Bitmap>();
        for (File datei : dateien) {
            Bitmap bitmap = BitmapFactory.decodeFile(datei.getPath());
            // Files that do not decode as images are dropped, so an image's index in bitmaps[k] is
            // also its index in texturen[k] and in the picker.
            if (bitmap != null)
                liste.add(bitmap);
        }
        bitmaps[k] = liste.toArray(new Bitmap[0]);
        texturen[k] = new int[bitmaps[k].length];
        // One GL name for each decoded bitmap; a count of 0 generates none.
        GLES20.glGenTextures(texturen[k].length, texturen[k], 0);
        for (int i = 0; i < texturen[k].length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturen[k][i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamped, so textures whose size is not a power of two are drawn too.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Uploads the bitmap as level 0 of the texture bound just above; the bitmap is also
            // kept for the thumbnails.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[k][i], 0);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // For example, 1080 by 1920 gives 0.5625, so the near plane spans ±0.5625 across and ±1 up
        // and down at distance 1.
        float ratio = (float) width / height;
        // Far enough for the whole floor Plane, which reaches 25 units in each direction.
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 100);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Pan and pinch zoom move the kitchen, the drag angles turn it.
        Matrix.setIdentityM(modelViewMatrix, 0);
        // Translation comes first in the product, so the kitchen turns about its own origin and is
        // moved afterwards.
        Matrix.translateM(modelViewMatrix, 0, daten1.x0, daten1.y0, daten1.z0);
        Matrix.rotateM(modelViewMatrix, 0, daten1.mAngleX, 1, 0, 0);
        Matrix.rotateM(modelViewMatrix, 0, daten1.mAngleY, 0, 1, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
        // The light is carried by the same matrix as the kitchen, so it turns with the kitchen and
        // ends up in eye space like vPosition.
        Matrix.multiplyMV(lightPosImAuge, 0, modelViewMatrix, 0, daten1.lightPosition, 0);

        GLES20.glUseProgram(programm);
        GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mvMatrixUniform, 1, false, modelViewMatrix, 0);
        GLES20.glUniform4fv(lightPosUniform, 1, lightPosImAuge, 0);
        GLES20.glUniform4fv(ambientUniform, 1, daten1.lightAmbient, 0);
        GLES20.glUniform4fv(diffuseUniform, 1, daten1.lightDiffuse, 0);

        // A weight of 0 makes the fragment shader use the vertex colour only, and the Plane
        // supplies no texture coordinates.
        GLES20.glUniform1f(texturiertUniform, 0.0f);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        plane.render(positionAttrib, normalAttrib, colorAttrib, false);
        // The parts supply no colour array, so the Plane's colour array is switched off before
        // they are drawn.
        GLES20.glDisableVertexAttribArray(colorAttrib);

        // A weight of 1 makes every part's fragment colour come from its texture alone.
        GLES20.glUniform1f(texturiertUniform, 1.0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureUniform, 0);
        for (int k = 0; k < TEILE.length; k++) {
            if (vertices[k] == null)
                continue;
            // Picked by the picker rows; the index has to be below the number of textures of that
            // part.
            int gewaehlt = k == 0 ? index_wandfarbe : k == 1 ? index_boden : k == 2 ? index_front : index_korpus;
            // A part without textures skips the bind, so the texture bound before stays in use.
            if (texturen[k].length > 0)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturen[k][gewaehlt]);
            // All three attributes read from the same buffer: positions at float 0, normals at 3
            // and texture coordinates at 6.
            zeigeAuf(positionAttrib, 3, vertices[k], 0);
            zeigeAuf(normalAttrib, 3, vertices[k], 3);
            zeigeAuf(texCoordAttrib, 2, vertices[k], 6);
            // Draws the vertices in groups of three; any vertices left over at the end are not
            // drawn.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexAnzahl[k]);
        }
    }

    /**
     * With a client-side buffer, GL starts reading at the buffer's position, so versatz selects
     * the attribute; each vertex is 8 × 4 = 32 bytes apart. For example, the normals begin at byte
     * 12 of every vertex.
     */
    private void zeigeAuf(int attrib, int anzahl, FloatBuffer buffer, int versatz) {
        ((Buffer) buffer).position(versatz);
        GLES20.glVertexAttribPointer(attrib, anzahl, GLES20.GL_FLOAT, false, FLOATS_JE_VERTEX * 4, buffer);
        GLES20.glEnableVertexAttribArray(attrib);
    }
}
