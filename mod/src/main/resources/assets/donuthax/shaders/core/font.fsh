#version 150

uniform sampler2D Sampler0;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

// The atlas is white with the glyph coverage in alpha.
void main() {
    float alpha = texture(Sampler0, texCoord0).a * vertexColor.a;
    if (alpha <= 0.0) discard;
    fragColor = vec4(vertexColor.rgb, alpha);
}
