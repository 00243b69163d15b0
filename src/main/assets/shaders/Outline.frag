#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
// Colour of the outline.
uniform vec4 u_color;
// Alpha from which a texel counts as part of the shape.
uniform float u_tolerance;
// Distance between two samples, and width of the outline, in texture coordinates.
uniform float u_step;
uniform float u_thickness;

void main()
{
	vec4 texel = texture2D(u_texture, v_texCoords);
	// Inside the shape the sprite is drawn as usual.
	if (texel.a >= u_tolerance) {
		gl_FragColor = v_color * texel;
		return;
	}
	// Outside it, a texel within u_thickness of the shape takes the outline colour.
	float near = 0.0;
	for (int i = 1; i <= 32; i++) {
		float d = float(i) * u_step;
		if (d > u_thickness) break;
		float e = d * 0.7071;
		near = max(near, texture2D(u_texture, v_texCoords + vec2(d, 0.0)).a);
		near = max(near, texture2D(u_texture, v_texCoords - vec2(d, 0.0)).a);
		near = max(near, texture2D(u_texture, v_texCoords + vec2(0.0, d)).a);
		near = max(near, texture2D(u_texture, v_texCoords - vec2(0.0, d)).a);
		near = max(near, texture2D(u_texture, v_texCoords + vec2(e, e)).a);
		near = max(near, texture2D(u_texture, v_texCoords - vec2(e, e)).a);
		near = max(near, texture2D(u_texture, v_texCoords + vec2(e, -e)).a);
		near = max(near, texture2D(u_texture, v_texCoords - vec2(e, -e)).a);
	}
	if (near >= u_tolerance) {
		gl_FragColor = vec4(u_color.rgb, u_color.a * v_color.a);
	} else {
		gl_FragColor = v_color * texel;
	}
}
