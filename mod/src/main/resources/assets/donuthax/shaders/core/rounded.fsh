#version 150

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

// uv is the offset from the corner's arc centre in radii; edges pass (0,0) and stay solid.
void main() {
    float dist = length(texCoord0);
    float alpha = 1.0 - smoothstep(1.0 - fwidth(dist), 1.0, dist);
    if (alpha <= 0.0) discard;
    fragColor = vec4(vertexColor.rgb, vertexColor.a * alpha);
}
